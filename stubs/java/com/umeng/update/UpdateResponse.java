package com.umeng.update;

/**
 * Stand-in for the Umeng update SDK (no registry serves it): the details of an update, which the
 * stand-in never finds.
 */
public class UpdateResponse {
}
