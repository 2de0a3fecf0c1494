/*
 * Groups tag rows under a label and an add button, taking its name, hint and multiple, selectable
 * and integer flags from XML attributes. addItem builds each row from the current hint and flags,
 * so later setter calls only affect rows added afterwards. Callers read rows back with
 * getFirstValue or getValues and clear them with reset.
 */
package tagger.views;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.seldanix.evreni.abb.R;

import java.util.ArrayList;

public class TagEditLayout extends LinearLayout {
    private ImageView btnAdd;
    private TextView txtName;

    /**
     * Public; both readers skip any child that is not a TagEditItem.
     */
    public LinearLayout layoutItemContainer;

    private String name = "";
    private String hint = "";
    private boolean selectable = false;
    private boolean integer = false;

    public TagEditLayout(Context context) {
        super(context);
        init(context, null);
    }

    public TagEditLayout(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs);
    }

    /**
     * Returns the first TagEditItem's text even when empty, or null when the container holds no
     * such row.
     */
    public String getFirstValue() {
        for (int i = 0; i < layoutItemContainer.getChildCount(); i++) {
            View vw = layoutItemContainer.getChildAt(i);
            if (vw instanceof TagEditItem) {
                TagEditItem item = (TagEditItem) vw;
                return item.getValue();
            }
        }

        return null;
    }

    public ArrayList<String> getValues() {
        ArrayList<String> list = new ArrayList<>();

        for (int i = 0; i < layoutItemContainer.getChildCount(); i++) {
            View vw = layoutItemContainer.getChildAt(i);
            if (vw instanceof TagEditItem) {
                TagEditItem item = (TagEditItem) vw;
                // Empty rows are dropped: rows holding "Rock", "" and "Jazz" give [Rock, Jazz],
                // whereas getFirstValue gives "Rock".
                if (item.getValue() != null && item.getValue().length() > 0) {
                    list.add(item.getValue());
                }
            }
        }

        return list;
    }

    private void init(Context context, AttributeSet attrs) {
        inflate(context, R.layout.view_edit_tag_layout, this);
        setOrientation(LinearLayout.VERTICAL);

        txtName = findViewById(R.id.txtName);
        btnAdd = findViewById(R.id.btnAdd);
        layoutItemContainer = findViewById(R.id.layoutItemContainer);

        if (attrs != null) {
            // Recycled below after the five attributes are read; an unset name or hint leaves the
            // empty default in place.
            TypedArray array = context.obtainStyledAttributes(attrs, R.styleable.TagEditLayout);

            String nameValue = array.getString(R.styleable.TagEditLayout_name);
            if (nameValue != null)
                setName(nameValue);

            String hintValue = array.getString(R.styleable.TagEditLayout_hint);
            if (hintValue != null)
                setHint(hintValue);

            // setMultiple acts on the add button at once, whereas selectable and integer only
            // matter for rows added later.
            setMultiple(array.getBoolean(R.styleable.TagEditLayout_multiple, false));
            setSelectable(array.getBoolean(R.styleable.TagEditLayout_selectable, false));
            setInteger(array.getBoolean(R.styleable.TagEditLayout_integer, false));

            array.recycle();
        }
    }

    public void addItem(String defaultValue) {
        // The row is removable only if the container already has a child, so the first row,
        // including the first after reset, cannot be removed.
        TagEditItem item = new TagEditItem(this.getContext(), this.hint, defaultValue, layoutItemContainer.getChildCount() > 0, selectable, integer);
        layoutItemContainer.addView(item);
    }

    public void setName(String name) {
        this.name = name;
        txtName.setText(name);
    }

    public void setHint(String hint) {
        this.hint = hint;
    }

    public void setMultiple(boolean multiple) {
        if (multiple) {
            // Each tap appends an empty row; passing false makes the button invisible, and a later
            // true does not make it visible again.
            btnAdd.setOnClickListener((v) -> addItem(""));
        } else {
            btnAdd.setVisibility(View.INVISIBLE);
        }
    }

    public void setInteger(boolean integer) {
        this.integer = integer;
    }

    public void setSelectable(boolean selectable) {
        this.selectable = selectable;
    }

    /**
     * Removes every row, including the non-removable first one, so the next addItem creates a new
     * non-removable first row.
     */
    public void reset() {
        layoutItemContainer.removeAllViews();
    }
}
