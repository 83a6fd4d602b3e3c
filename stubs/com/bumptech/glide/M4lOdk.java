// Stand-in for Glide's M4lOdk: an empty type, only named as a parameter type.
package com.bumptech.glide;

public class M4lOdk {
}
