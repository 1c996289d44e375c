/*
 * Stand-in for the ad service's error type: the one failure its stand-in reports.
 */
package net.daum.adam.publisher.impl;

public enum AdError {
    NO_AD
}
