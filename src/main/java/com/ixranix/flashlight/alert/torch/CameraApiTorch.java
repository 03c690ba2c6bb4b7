/*
 * Chooses, in the constructor, the first camera id whose characteristics report a flash, and
 * switches that camera's torch mode on and off. With no such camera the constructor throws, so
 * every instance holds the id of a camera that reported a flash.
 */
package com.ixranix.flashlight.alert.torch;

import android.annotation.TargetApi;
import android.content.Context;
import android.hardware.camera2.CameraAccessException;
import android.hardware.camera2.CameraCharacteristics;
import android.hardware.camera2.CameraManager;
import android.os.Build;

/**
 * Torch through CameraManager's torch mode (API 23+), on the first camera that has a flash.
 */
@TargetApi(Build.VERSION_CODES.M)
class CameraApiTorch implements FlashDriver {

    private final CameraManager cameraManager;
    private final String cameraId;

    CameraApiTorch(Context context) throws CameraAccessException {
        cameraManager = (CameraManager) context.getSystemService(Context.CAMERA_SERVICE);
        for (String id : cameraManager.getCameraIdList()) {
            // A missing FLASH_INFO_AVAILABLE value is null, which equals() treats as no flash
            // instead of failing to unbox it.
            if (Boolean.TRUE.equals(cameraManager.getCameraCharacteristics(id).get(CameraCharacteristics.FLASH_INFO_AVAILABLE))) {
                cameraId = id;
                return;
            }
        }
        throw new CameraAccessException(CameraAccessException.CAMERA_ERROR, "No camera with a flash");
    }

    @Override
    public void turnOn() {
        setTorch(true);
    }

    @Override
    public void turnOff() {
        setTorch(false);
    }

    private void setTorch(boolean enabled) {
        try {
            cameraManager.setTorchMode(cameraId, enabled);
        } catch (CameraAccessException e) {
            // Rethrown unchecked so turnOn and turnOff need no throws clause.
            throw new IllegalStateException(e);
        }
    }
}
