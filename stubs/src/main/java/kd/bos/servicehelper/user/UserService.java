package kd.bos.servicehelper.user;

/**
 * Stand-in for the host platform: the current user for filters that refer to it.
 */
public class UserService {
}
