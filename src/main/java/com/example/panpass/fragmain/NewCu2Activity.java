package com.example.panpass.fragmain;

/**
 * Only NewCuActivity.checkNewMember() starts this screen, and nothing calls that method.
 */
public class NewCu2Activity extends NewCuActivity {
}
