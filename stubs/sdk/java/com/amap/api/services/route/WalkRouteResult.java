// Stand-in for the AMap search SDK: a walk route result (no search makes one here).
package com.amap.api.services.route;

public class WalkRouteResult {
}
