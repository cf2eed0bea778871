package kd.bos.service;

/**
 * Stand-in for the host platform: the current time for filters that refer to it.
 */
public class TimeService {
}
