/*
 * Built by DirectionFinder from a leg's distance object; its public fields can still be changed
 * after construction.
 */
package com.sylavik.contractorsclub.mapDirections;

/**
 * A route's length as the directions reply gives it: the text shown and the value in metres.
 */
public class Distance {
    public String text;
    public int value;

    public Distance(String text, int value) {
        this.text = text;
        this.value = value;
    }
}
