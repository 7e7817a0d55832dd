/*
 * Empty class with no fields, no methods and only the default constructor.
 */
package com.sylavik.contractorsclub.adapters;

public class ProjectsTypeAdapter {
}
