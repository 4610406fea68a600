// Stand-in for the AnyThink ad SDK: the extra information a splash dismiss carries (nothing the
// project reads).
package com.anythink.splashad.api;

public class ATSplashAdExtraInfo {

    ATSplashAdExtraInfo() {
    }
}
