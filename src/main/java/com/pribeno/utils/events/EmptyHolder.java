/*
 * Declares a member-less class in the events package.
 */
package com.pribeno.utils.events;

public class  EmptyHolder { }
