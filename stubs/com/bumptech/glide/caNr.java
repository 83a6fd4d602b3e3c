// Stand-in for Glide's caNr: an empty type, only named as a parameter type.
package com.bumptech.glide;

public class caNr {
}
