/*
 * Four named image transformation kinds; the enum itself carries no behavior.
 */
package com.sylavik.contractorsclub.common;

public enum ImageTransformationType {

    ROUND,
    ROUNDED_CORNER,
    FLAT_RECTANGLE,
    FLAT_CENTER_CROPPED
}
