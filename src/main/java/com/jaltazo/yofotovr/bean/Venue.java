/*
 * Home-page venue: an id and a title with the list of videos it groups; every field has only a
 * getter.
 */
package com.jaltazo.yofotovr.bean;

import java.util.List;

/**
 * 首页专场
 */
public class Venue {

	private String venueId;
	private String venueTitle;
	private List<Video> videos;

	public String getVenueId() {
		return venueId;
	}

	public String getVenueTitle() {
		return venueTitle;
	}

	public List<Video> getVideos() {
		return videos;
	}
}
