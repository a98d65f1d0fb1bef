/*
 * Logging helper whose two d methods take a message, with or without format arguments, and have
 * empty bodies.
 */
package com.quavidor.bangbang.Calendar;

final class Logr {

  public static void d(String msg, Object... args) {
  }

  public static void d(String msg) {
  }
}
