// Stand-in for Play in-app review's ReviewInfo: the go-ahead to show one review card.
package com.google.android.play.core.review;

public class ReviewInfo {
    ReviewInfo() {
    }
}
