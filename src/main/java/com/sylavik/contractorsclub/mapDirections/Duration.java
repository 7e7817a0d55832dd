/*
 * Built by DirectionFinder from a leg's duration object; like Distance, its fields are public and
 * can be changed.
 */
package com.sylavik.contractorsclub.mapDirections;

/**
 * A route's travel time as the directions reply gives it: the text shown and the value in seconds.
 */
public class Duration {
    public String text;
    public int value;

    public Duration(String text, int value) {
        this.text = text;
        this.value = value;
    }
}
