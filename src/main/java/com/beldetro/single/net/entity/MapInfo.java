/*
 * Plain holder pairing a public integer id with a public name.
 */
package com.beldetro.single.net.entity;

public class MapInfo {

	public MapInfo() {
	}

	public int id;
	public String name;

}
