package com.privizo.stream.response;

import com.privizo.stream.command.ResponseCommand;

/**
 * A reply whose body starts with the byte 3.
 */
public class Subtype3Response extends ResponseCommand {
}
