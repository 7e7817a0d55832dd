/*
 * Empty class with no members or behaviour.
 */
package com.sylavik.contractorsclub.adapters;

public class DealerClaimsListAdapter {

}
