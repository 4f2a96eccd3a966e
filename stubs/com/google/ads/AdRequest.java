/*
 * Stand-in for the ad service's request: it takes the keywords it is given and keeps none, since
 * no ad is ever fetched here.
 */
package com.google.ads;

public class AdRequest {

	public void addKeyword(String keyword) {
	}
}
