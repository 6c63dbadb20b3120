#!/bin/bash
# Writes the encrypted assets that the app reads (configuration.prod.json, sections.json) from
# their clear copies, with the AES key and IV of AESEncyption: the same output as
# ConfigurationManager.encryptConfigurationFile.
set -e
cd "$(dirname "$0")/src/main/assets"
K=$(printf 'n0rr3z0-4pp3ng1n3-c0nf1g-k3y-256' | xxd -p -c 64)
IV=$(printf 'c0nf1g-1n1t-v3ct' | xxd -p)
openssl enc -aes-256-cbc -K "$K" -iv "$IV" -base64 -A -in configuration.prod.clear.json -out configuration.prod.json
openssl enc -aes-256-cbc -K "$K" -iv "$IV" -base64 -A -in sections.clear.json -out sections.json
