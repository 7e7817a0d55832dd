package com.sylavik.contractorsclub.adapters;

/**
 * Receives the string of a clicked list entry together with that entry's position.
 */
public interface IRegisterLocationListener {

    void onItemClick(String data, int position);
}
