package com.jalvono.agilebio.lcstoragemanagerv2;

import android.content.Context;
import android.content.pm.PackageManager;
import android.hardware.Camera;
import android.view.SurfaceHolder;

import java.io.IOException;

/**
 * Each run toggles torch mode on the camera given to the constructor, or, when that is null, on
 * the one the first run opens with Camera.open(). isFlashLightOn carries the state between runs of
 * the same instance. Without a flash, nothing is turned on.
 */
public class Torch implements Runnable {

    Camera.Parameters parameters;
    Context context;
    SurfaceHolder holder;

    boolean isFlashLightOn = false;
    Camera camera;

    Torch(Camera camera, Camera.Parameters parameters, Context context, SurfaceHolder holder) {
        this.camera = camera;
        this.parameters = parameters;
        this.context = context;
        this.holder = holder;
    }

    @Override
    public void run() {
        if (camera == null) camera = Camera.open();
        parameters = camera.getParameters();

        // The flag alone decides the direction, so the first run always turns the torch on.
        if (isFlashLightOn) {
            parameters.setFlashMode(Camera.Parameters.FLASH_MODE_OFF);
            camera.setParameters(parameters);
            try {
                camera.setPreviewDisplay(holder);
            } catch (IOException e) {
                e.printStackTrace();
            }
            isFlashLightOn = false;
        } else {
            //Turn ON FLASH
            if (!context.getPackageManager().hasSystemFeature(PackageManager.FEATURE_CAMERA_FLASH)) return;
            parameters.setFlashMode(Camera.Parameters.FLASH_MODE_TORCH);
            camera.setParameters(parameters);
            // startPreview is called after setParameters, so the preview starts with torch mode
            // already set.
            camera.startPreview();
            isFlashLightOn = true;
        }

    }
}
