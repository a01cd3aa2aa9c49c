// Stand-in for the LWP IDL library's marker of client service interfaces.
package com.selrovel.idl.service;

public interface SClient {
}
