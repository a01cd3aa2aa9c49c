// Stand-in for the AMap search SDK's GeocodeResult (address to point); never produced here.
package com.amap.api.services.geocoder;

public class GeocodeResult {
}
