package com.sylavik.contractorsclub.fragments;

/**
 * The dealer's account tab: the same log out and password reset as the managers' account screen.
 */
public class DealerAccountFragment extends ZonalAccountFragment {
}
