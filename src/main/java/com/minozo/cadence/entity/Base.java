package com.minozo.cadence.entity;

/**
 * Common parent of the record entities; it holds no fields of its own.
 */
public class Base {
}
