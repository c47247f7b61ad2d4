/*
 * Part of the stand-in for the app's backend servers (see StubServer), written from this project's callers:
 * the global configuration (state.globalconfig: register.regwx / agreement paths, show.meter / findhouse / pdl,
 * payment) and the start screen's guide images (state.guide: "2X" and "3X" image addresses).
 */
package com.belrelix.stubs.server;

import java.util.Map;

import static com.belrelix.stubs.server.StubServer.*;

class ConfigEndpoints {

    static void addTo(Map<String, Handler> r) {
        r.put("/c/globalconfig/", p -> ok(obj("globalconfig")));
        r.put("/c/guide/api/reqguide/", p -> ok(obj("guide")));
    }
}
