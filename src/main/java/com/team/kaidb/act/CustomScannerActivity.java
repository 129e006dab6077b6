package com.team.kaidb.act;

import com.journeyapps.barcodescanner.CaptureActivity;

/**
 * 扫码: the scanner library's capture screen, started through IntentIntegrator.setCaptureActivity.
 */
public class CustomScannerActivity extends CaptureActivity {
}
