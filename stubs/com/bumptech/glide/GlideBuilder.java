// Stand-in for Glide's GlideBuilder: an empty type, only named as a parameter type.
package com.bumptech.glide;

/**
 * Empty, unlike Glide's builder.
 */
public class GlideBuilder {
}
