/*
 * Empty class with no fields or methods.
 */
package com.ke51.selservice.module.promotion.model;

public class Template {
}
