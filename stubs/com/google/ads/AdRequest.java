/*
 * Stand-in for the ad service's request: it only keeps the keywords it is given, since no ad is
 * ever fetched here.
 */
package com.google.ads;

import java.util.ArrayList;
import java.util.List;

public class AdRequest {

	private final List<String> keywords = new ArrayList<String>();

	public AdRequest addKeyword(String keyword) {
		keywords.add(keyword);
		return this;
	}
}
