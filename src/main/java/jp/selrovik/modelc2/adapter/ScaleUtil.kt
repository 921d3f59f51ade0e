/*
 * Multiplies a value by 0.62, so scale(100f) returns 62f.
 */
package jp.selrovik.modelc2.adapter

private const val SCALE = 0.62f

fun scale(f: Float) = f * SCALE
