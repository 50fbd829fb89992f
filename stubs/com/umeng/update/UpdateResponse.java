/*
 * Stand-in for the Umeng update answer (see UmengUpdateAgent); never created, as no update
 * server answers.
 */
package com.umeng.update;

public class UpdateResponse {
}
