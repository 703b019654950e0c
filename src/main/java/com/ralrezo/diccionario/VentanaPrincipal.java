/*
 * Main screen subclass that fills in the banner and interstitial ad unit ids before calling the
 * parent's onCreate, so both are already set while that runs.
 */
package com.ralrezo.diccionario;

import android.os.Bundle;

import app.activity.MainActivity;

public class VentanaPrincipal extends MainActivity {

	@Override
	public void onCreate(Bundle savedInstanceState) {
        bannerAdUnitId = "ca-app-pub-0000000000000000/0000000000";
        interstitialAdUnitId = "ca-app-pub-0000000000000000/1111111111";
		super.onCreate(savedInstanceState);
	}

}
