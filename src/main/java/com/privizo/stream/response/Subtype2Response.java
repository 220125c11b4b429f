package com.privizo.stream.response;

import com.privizo.stream.command.ResponseCommand;

/**
 * A reply whose body starts with the byte 2.
 */
public class Subtype2Response extends ResponseCommand {
}
