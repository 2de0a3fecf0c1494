package com.seldanix.evreni.abb.backend.models;

import java.util.ArrayList;

/**
 * A horizontal row of playlists in the home or discover feed.
 */
public class PlaylistsData extends ArrayList<PlaylistData> {
}
