package com.prilevel.game;

import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.view.Display;

class SensorOrientationListener implements SensorEventListener {

    final GameBoard holder;
    final Display display;

    SensorOrientationListener(GameBoard gameBoard, Display display) {
        this.holder = gameBoard;
        this.display = display;
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {
    }

    @Override
    public void onSensorChanged(SensorEvent event) {
        int rotationIndex = display.getOrientation();
        if (rotationIndex == 0) {
            GameBoard.sensorX = -event.values[0];
            GameBoard.sensorY =  event.values[1];
            GameBoard.sensorZ =  event.values[2];
        } else if (rotationIndex == 1) {
            GameBoard.sensorY = event.values[0];
            GameBoard.sensorX =  event.values[1];
            GameBoard.sensorZ =  event.values[2];
        } 
    }
}
