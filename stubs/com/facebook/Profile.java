// Stand-in for the Facebook SDK's Profile: the sign-in stand-in keeps no profile beyond the
// access token, so this holds nothing.
package com.facebook;

public class Profile {
}
