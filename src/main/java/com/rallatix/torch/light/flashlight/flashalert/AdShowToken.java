package com.rallatix.torch.light.flashlight.flashalert;

/**
 * Marks one showing of the app open ad; a new one is made for each attempt to show.
 */
public final class AdShowToken {
}
