/*
 * Declares an empty public class with no fields or methods.
 */
package com.alratia;

public class DataBindingTriggerClass {
}
