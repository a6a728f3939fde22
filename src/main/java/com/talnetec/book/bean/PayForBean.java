/*
 * Declares an empty class: no fields, no methods, only the implicit constructor.
 */
package com.talnetec.book.bean;

public class PayForBean {
}
