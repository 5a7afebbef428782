package com.obmevia.babycam.client;

/**
 * The search screen is the choose screen, whose search buttons run the network search; a client
 * opened from here marks its intent so that ClientActivity returns here when it closes.
 */
public class ClientSearchActivity extends ClientChooseActivity {
}
