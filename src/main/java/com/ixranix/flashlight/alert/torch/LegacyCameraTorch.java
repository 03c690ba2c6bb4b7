package com.ixranix.flashlight.alert.torch;

import android.hardware.Camera;

/**
 * Torch through android.hardware.Camera, below API 23. FlashController builds a new driver on
 * every call, so the open camera is static and the next driver's turnOff finds it.
 */
class LegacyCameraTorch implements FlashDriver {

    private static Camera camera;

    @Override
    public void turnOn() {
        if (camera == null) {
            camera = Camera.open();
        }
        setFlashMode(Camera.Parameters.FLASH_MODE_TORCH);
        camera.startPreview();
    }

    @Override
    public void turnOff() {
        if (camera != null) {
            setFlashMode(Camera.Parameters.FLASH_MODE_OFF);
            camera.stopPreview();
            camera.release();
            camera = null;
        }
    }

    private void setFlashMode(String mode) {
        Camera.Parameters parameters = camera.getParameters();
        parameters.setFlashMode(mode);
        camera.setParameters(parameters);
    }
}
