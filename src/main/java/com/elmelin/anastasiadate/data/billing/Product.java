package com.elmelin.anastasiadate.data.billing;

/**
 * A product the store sells (an element of ApiServer.getProducts).
 */
public class Product {
}
