package com.sylavik.contractorsclub.fragments;

/**
 * The painter's account tab: the same log out and password reset as the managers' account screen.
 */
public class PainterAccountFragment extends ZonalAccountFragment {
}
