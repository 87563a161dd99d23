/*
 * Declares no fields or methods; it holds no data.
 */
package com.example.administrator.myinstaapp.Pojo;

public class Picture {
}
