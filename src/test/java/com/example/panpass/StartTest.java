package com.example.panpass;

import org.robolectric.annotation.GraphicsMode;

/** Runs the start (Start.launch): LogoActivity through Login and the store list to a saved picture of home. */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartTest extends Start {
}
