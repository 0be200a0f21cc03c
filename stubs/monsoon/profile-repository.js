// Part of the Monsoon stand-in, preloaded into pouchdb-server (node -r): the p2 repository of a
// profile, <server>/<public team>/profile/<id> or <server>/team/<team>/profile/<id>, which an
// installation's update check loads. It is a composite repository whose one child is the cluster
// repository the profiles install from (LORROTOR_CLUSTER_REPOSITORY).
'use strict';
const http = require('http');
const emit = http.Server.prototype.emit;
const PROFILE_REPOSITORY = /^\/(?:team\/)?[^/_][^/]*\/profile\/[^/]+\/(p2\.index|composite(Content|Artifacts)\.xml)$/;
http.Server.prototype.emit = function (event, request, response, ...rest) {
  const match = event === 'request' && ['GET', 'HEAD'].includes(request.method) && PROFILE_REPOSITORY.exec(request.url.split('?')[0]);
  if (!match) {
    return emit.call(this, event, request, response, ...rest);
  }
  if (match[1] === 'p2.index') {
    response.writeHead(200, { 'Content-Type': 'text/plain' });
    response.end('version=1\nmetadata.repository.factory.order=compositeContent.xml,\\!\nartifact.repository.factory.order=compositeArtifacts.xml,\\!\n');
  } else {
    const kind = match[2] === 'Content' ? ['compositeMetadataRepository', 'metadata.repository.CompositeMetadataRepository']
      : ['compositeArtifactRepository', 'artifact.repository.CompositeArtifactRepository'];
    response.writeHead(200, { 'Content-Type': 'application/xml' });
    response.end(`<?xml version='1.0' encoding='UTF-8'?>\n<?${kind[0]} version='1.0.0'?>\n`
      + `<repository name='Profile' type='org.eclipse.equinox.internal.p2.${kind[1]}' version='1.0.0'>\n`
      + `  <properties size='1'><property name='p2.timestamp' value='0'/></properties>\n`
      + `  <children size='1'><child location='${process.env.LORROTOR_CLUSTER_REPOSITORY}'/></children>\n</repository>\n`);
  }
  return true;
};
