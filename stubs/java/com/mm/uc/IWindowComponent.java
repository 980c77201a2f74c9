/*
 * Stand-in for the player library's window component interface (com.mm.uc.IWindowComponent; the player library
 * can't be had): only the flash mode of a cell's toolbar button, as PlayWindow.start/stopToolbarBtnFlash take it.
 */
package com.mm.uc;

public interface IWindowComponent {
    enum FlashMode {
        Normal
    }
}
