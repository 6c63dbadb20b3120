#!/bin/bash
# Builds the app, starts the stand-in backend and opens the app from its launcher activity in
# Robolectric; prints the texts of the screen it reaches and saves target/start-screen.png.
cd "$(dirname "$0")" && mvn -q -B test -Dtest=StartApp -Dsurefire.failIfNoSpecifiedTests=false
