package com.syratec.backend.view;

/*
 * Marker interface for objects of the view layer.
 */

public interface ViewInterface {

}
