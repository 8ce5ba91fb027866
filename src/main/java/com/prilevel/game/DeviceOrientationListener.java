package com.prilevel.game;

import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.view.Display;

class DeviceOrientationListener implements SensorEventListener {

    final GameBoard2 holder;
    final Display display;

    DeviceOrientationListener(GameBoard2 gameBoard2, Display display) {
        this.holder = gameBoard2;
        this.display = display;
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {
    }

    @Override
    public void onSensorChanged(SensorEvent event) {
        int rotationIndex = display.getOrientation();

        if (rotationIndex == 0) {
            GameBoard2.tiltX = -event.values[0];
            GameBoard2.tiltY =  event.values[1];
            GameBoard2.tiltZ =  event.values[2];
        } else if (rotationIndex == 1) {
            GameBoard2.tiltY = event.values[0];
            GameBoard2.tiltX =  event.values[1];
            GameBoard2.tiltZ =  event.values[2];
        } 
    }

}
