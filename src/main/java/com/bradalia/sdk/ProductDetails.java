package com.bradalia.sdk;

/**
 * A store product, as listed to ProductDetailsCallback.
 */
public class ProductDetails {
}
