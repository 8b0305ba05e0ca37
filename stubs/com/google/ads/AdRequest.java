package com.google.ads;

/**
 * Stand-in for the ad service's request (no ad SDK here): carries nothing.
 */
public class AdRequest {
}
