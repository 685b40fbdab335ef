/*
 * Android library (AAR) support for a plain Maven build. Run in-process by gmavenplus:execute at
 * generate-sources (bindings: project, session, log). It
 *  1. collects the project's whole dependency graph itself. Maven cannot: Gradle-written POMs name other
 *     AARs without <type>aar</type>, so Maven looks for .jar files that do not exist. The pom therefore
 *     declares each AAR with a *:* exclusion; here that exclusion is ignored (other exclusions are kept),
 *     jar/aar are treated alike, dependencyManagement applies to both, and conflicts resolve the Gradle
 *     way (highest requested version) unless the pom fixes the version (direct dependency or management);
 *  2. resolves every node as .aar or .jar (from its POM's <packaging>), unpacks each AAR under
 *     target/aars (rewriting the few aapt2-only res idioms that Debian's aapt v1 rejects), and puts
 *     classes.jar + libs/*.jar (and plain jars reachable only through AARs) on the project's class path
 *     in-process, with the node's scope (compile/provided/runtime/test). A system-scoped jar cannot do
 *     this: Maven resolves system paths before the first plugin runs, so a clean checkout fails;
 *  3. runs Debian's aapt (R.java for the app package, target/<finalName>.ap_) and writes R.java for every
 *     AAR package from the AAR's R.txt with the app's resource ids;
 *  4. writes com/android/tools/test_config.properties so Robolectric uses that .ap_ (binary resources).
 * Optional pom property android.maxLibraryResVersion=N drops library res dirs qualified above vN.
 */
import org.apache.maven.artifact.handler.manager.ArtifactHandlerManager
import org.apache.maven.artifact.versioning.ComparableVersion
import org.eclipse.aether.DefaultRepositorySystemSession
import org.eclipse.aether.RepositorySystem
import org.eclipse.aether.artifact.Artifact
import org.eclipse.aether.artifact.DefaultArtifact
import org.eclipse.aether.collection.CollectRequest
import org.eclipse.aether.collection.DependencyGraphTransformer
import org.eclipse.aether.graph.DefaultDependencyNode
import org.eclipse.aether.graph.Dependency
import org.eclipse.aether.graph.DependencyNode
import org.eclipse.aether.graph.Exclusion
import org.eclipse.aether.resolution.ArtifactRequest
import org.eclipse.aether.resolution.ArtifactResolutionException

import java.util.zip.ZipFile

String prop(String key) {
    def v = project.properties.getProperty(key)
    if (!v) throw new IllegalStateException("pom property <$key> is not set")
    v
}

def t0 = System.currentTimeMillis()
def repoSystem = session.container.lookup(RepositorySystem)
def jarHandler = session.container.lookup(ArtifactHandlerManager).getArtifactHandler('jar')
def target = new File(project.build.directory)

// ---------------------------------------------------------------- 1. collect the full graph
Artifact withExt(Artifact a, String ext) {
    new DefaultArtifact(a.groupId, a.artifactId, a.classifier, ext, a.version, a.properties, (File) null)
}
Dependency toAether(org.apache.maven.model.Dependency d, String defaultScope = 'compile') {
    def type = d.type ?: 'jar'
    def ext = (type in ['jar', 'aar', 'test-jar', 'bundle']) ? 'jar' : type
    def classifier = d.classifier ?: (type == 'test-jar' ? 'tests' : '')
    def exclusions = d.exclusions.findAll { !(it.groupId == '*' && it.artifactId == '*') }
            .collect { new Exclusion(it.groupId, it.artifactId, '*', '*') }
    new Dependency(new DefaultArtifact(d.groupId, d.artifactId, classifier, ext, d.version),
            d.scope ?: defaultScope, d.isOptional(), exclusions)
}

// aar-typed edges become jar-typed before conflict resolution, so androidx.core:core reached as "aar"
// from one POM and as "jar" from another is one conflict group (one version)
def mavenTransformer = session.repositorySession.dependencyGraphTransformer
def aarToJar = { DependencyNode root, ctx ->
    def seen = Collections.newSetFromMap(new IdentityHashMap())
    def stack = [root]
    while (stack) {
        def n = stack.pop()
        if (!seen.add(n)) continue
        if (n.artifact?.extension == 'aar') ((DefaultDependencyNode) n).artifact = withExt(n.artifact, 'jar')
        stack.addAll(n.children)
    }
    mavenTransformer.transformGraph(root, ctx)   // Maven's conflict resolution etc.
} as DependencyGraphTransformer

def rs = new DefaultRepositorySystemSession(session.repositorySession)
rs.dependencyGraphTransformer = aarToJar
rs.setConfigProperty('aether.conflictResolver.verbose', true) // keep losers (marked "conflict.winner"): all edges
rs.setConfigProperty('aether.dependencyManager.verbose', true) // remember "premanaged.version"

// Conflicts resolve the Gradle way, as the AARs' authors expect: the highest version asked for anywhere
// wins (collect, raise every key to its highest requested version, repeat until stable), except for what
// the pom fixes: direct dependencies and <dependencyManagement> entries (like Gradle's strict versions)
def fixed = (project.dependencies + (project.dependencyManagement?.dependencies ?: []))
        .collect { "${it.groupId}:${it.artifactId}".toString() } as Set
def key = { DependencyNode n -> "${n.artifact.groupId}:${n.artifact.artifactId}".toString() }
def newest = { Collection<String> vs -> vs.max { new ComparableVersion(it) } }
def raised = [:]                                              // groupId:artifactId -> version
def root, winners, edges, requested
for (int pass = 1; ; pass++) {
    def collect = new CollectRequest()
    collect.rootArtifact = new DefaultArtifact(project.groupId, project.artifactId, '', 'pom', project.version)
    collect.repositories = project.remoteProjectRepositories
    project.dependencies.findAll { it.scope != 'system' }.each { collect.addDependency(toAether(it)) }
    def managed = (project.dependencyManagement?.dependencies ?: []).findAll { it.scope != 'import' }.collect { toAether(it, '') }
    raised.each { k, v -> def (g, a) = k.split(':'); managed << new Dependency(new DefaultArtifact(g, a, '', 'jar', v), '') }
    managed.each { d ->
        collect.addManagedDependency(d)
        collect.addManagedDependency(d.setArtifact(withExt(d.artifact, 'aar')))
    }
    root = repoSystem.collectDependencies(rs, collect).root

    winners = new LinkedHashMap<String, DependencyNode>()     // groupId:artifactId -> node that won
    edges = [:].withDefault { new LinkedHashSet<String>() }   // groupId:artifactId -> direct deps (any version)
    requested = [:].withDefault { new HashSet<String>() }     // every version asked for in the graph
    def seenNodes = Collections.newSetFromMap(new IdentityHashMap())
    def walk
    walk = { DependencyNode n ->
        if (!seenNodes.add(n)) return
        n.children.each { c ->
            if (n != root) edges[key(n)] << key(c)
            requested[key(c)] << (c.data['premanaged.version'] ?: c.artifact.version)
            if (c.data['conflict.winner'] == null) winners.putIfAbsent(key(c), c)
            walk(c)
        }
    }
    walk(root)
    def next = new HashMap(raised)
    requested.each { k, vs -> if (!(k in fixed)) next[k] = newest(vs + (raised[k] ? [raised[k]] : [])) }
    if (next == raised) break
    if (pass == 10) throw new IllegalStateException("android.groovy: versions do not settle: ${next}")
    raised = next
}
winners.each { k, n ->   // a pin below what a library asks for may break it at run time
    def higher = requested[k].findAll { new ComparableVersion(it) > new ComparableVersion(n.artifact.version) }
    if (higher) log.info("android.groovy: ${k} kept at ${n.artifact.version} by the pom (also requested: ${higher.sort()})")
}

// libraries first, their dependencies after (aapt: the first -S that defines a resource wins)
def topo = []
def done = new HashSet<String>()
def visit
visit = { String k -> if (done.add(k)) { edges[k].each { visit(it) }; topo << k } }
root.children.each { visit(key(it)) }
winners.keySet().each { visit(it) }
topo = topo.reverse().findAll { winners.containsKey(it) }

// ---------------------------------------------------------------- 2. resolve, unpack, class path
def localRepo = rs.localRepository.basedir
def packaging = { Artifact a ->
    def pom = new File(localRepo, rs.localRepositoryManager.getPathForLocalArtifact(new DefaultArtifact(a.groupId, a.artifactId, '', 'pom', a.version)))
    def m = pom.isFile() ? (pom.getText('UTF-8') =~ /<packaging>\s*([^<\s]+)\s*<\/packaging>/) : null
    m?.find() ? m.group(1) : 'jar'
}
topo = topo.findAll { packaging(winners[it].artifact) != 'pom' }   // BOM-like nodes have no file
def requests = topo.collect { k ->
    def a = winners[k].artifact
    new ArtifactRequest(withExt(a, packaging(a) == 'aar' ? 'aar' : 'jar'), project.remoteProjectRepositories, null)
}
def results
try {
    results = repoSystem.resolveArtifacts(rs, requests)
} catch (ArtifactResolutionException e) {
    def missing = e.results.findAll { !it.resolved }.collect { it.request.artifact }
    throw new IllegalStateException("Cannot resolve ${missing}; add an <exclusion> to the AAR dependency that brings it in", e)
}
def files = [topo, results*.artifact].transpose().collectEntries { [(it[0]): it[1]] }

def maxResVersion = (project.properties.getProperty('android.maxLibraryResVersion') ?: '0') as int
// aapt2-only syntax that Debian's aapt (v1) rejects, rewritten while unpacking library res/values*:
//   <id name="x"/>                      -> <item type="id" name="x"/>
//   <attr name="android:alpha" format=..> -> format dropped (aapt1: "Attribute android:alpha already defined")
//   <dimen name="x">30%</dimen>         -> <item name="x" type="dimen" format="fraction">30%</item>
// and in the other res XML files (layouts...) forward references to ids declared further down:
//   "@id/x" -> "@+id/x"                 (aapt1: "No resource found that matches the given name")
String aapt1Values(String xml) {
    xml.replaceAll(/<id(\s+name="[^"]+")\s*\/>/, '<item type="id"$1/>')
       .replaceAll(/<attr\b[^>]*\bname="android:[^"]*"[^>]*>/) { String tag -> tag.replaceAll(/\s+format="[^"]*"/, '') }
       .replaceAll(/<dimen(\s+name="[^"]+")\s*>\s*([-0-9.]+%p?)\s*<\/dimen>/, '<item$1 type="dimen" format="fraction">$2</item>')
}
String aapt1Xml(String xml) {
    xml.replace('"@id/', '"@+id/')
}
def unpackVersion = 'unpack-v4'
def unpack = { File aar, File dir ->
    def stamp = new File(dir, '.unpacked')
    if (stamp.isFile() && stamp.lastModified() >= aar.lastModified() && stamp.text == unpackVersion) return
    dir.deleteDir()
    new ZipFile(aar).withCloseable { zip ->
        zip.entries().findAll { !it.directory }.each { e ->
            def n = e.name
            if (!(n in ['classes.jar', 'AndroidManifest.xml', 'R.txt'] || n.startsWith('res/') || n ==~ /libs\/[^\/]+\.jar/)) return
            def v = n =~ /^res\/[^\/]+-v(\d+)\//   // optional: drop res dirs qualified above maxResVersion
            if (maxResVersion > 0 && v.find() && (v.group(1) as int) > maxResVersion) return
            def out = new File(dir, n)
            out.parentFile.mkdirs()
            if (n ==~ /res\/values[^\/]*\/[^\/]+\.xml/) {
                out.setText(aapt1Values(zip.getInputStream(e).getText('UTF-8')), 'UTF-8')
            } else if (n ==~ /res\/[^\/]+\/[^\/]+\.xml/) {
                out.setText(aapt1Xml(zip.getInputStream(e).getText('UTF-8')), 'UTF-8')
            } else {
                zip.getInputStream(e).withCloseable { ins -> out.withOutputStream { it << ins } }
            }
        }
    }
    stamp.text = unpackVersion
}

def byKey = project.artifacts.collectEntries { ["${it.groupId}:${it.artifactId}".toString(), it] }
def classpath = new LinkedHashSet(project.artifacts)
def newArtifact = { Artifact a, String scope, File file, String classifier ->
    def m = new org.apache.maven.artifact.DefaultArtifact(a.groupId, a.artifactId, a.version, scope, 'jar', classifier, jarHandler)
    m.file = file
    m.resolved = true
    m
}
def libs = []   // [dir, manifest package] of AARs, in res order
topo.each { k ->
    def node = winners[k]
    def a = files[k]
    def scope = node.dependency.scope
    def known = byKey[k]
    if (a.extension == 'aar') {
        def dir = new File(target, "aars/${a.groupId}/${a.artifactId}-${a.version}")
        unpack(a.file, dir)
        def jars = [new File(dir, 'classes.jar')] + (new File(dir, 'libs').listFiles()?.toList() ?: [])
        jars.findAll { it.isFile() }.eachWithIndex { f, i -> classpath << newArtifact(a, scope, f, i == 0 ? 'aar-classes' : "aar-libs-$i") }
        def manifest = new File(dir, 'AndroidManifest.xml')
        def pkg = manifest.isFile() ? (manifest.getText('UTF-8') =~ /package\s*=\s*"([^"]+)"/) : null
        libs << [dir: dir, pkg: pkg?.find() ? pkg.group(1) : null]
    } else if (known && known.artifactHandler.addedToClasspath) {
        // Maven already has this jar; the full graph decides version and the widest scope
        if (known.version != a.version) {
            log.info("android.groovy: ${k} ${known.version} -> ${a.version} (full graph)")
            classpath.remove(known)
            classpath << newArtifact(a, scope, a.file, null)
        } else if (scope in ['compile', 'provided'] && !(known.scope in ['compile', 'provided', 'system'])) {
            known.scope = scope
        }
    } else {
        classpath << newArtifact(a, scope, a.file, null)
    }
}
project.resolvedArtifacts = classpath   // later mojos (kotlinc, javac, surefire) see these
new File(target, 'aars').mkdirs()
new File(target, 'aars/graph.txt').text = topo.collect { k -> "${files[k]} ${winners[k].dependency.scope}" }.join('\n') + '\n'

// ---------------------------------------------------------------- 3. aapt
def appPackage = (new File(prop('android.manifest')).getText('UTF-8') =~ /package\s*=\s*"([^"]+)"/).with { it.find() ? it.group(1) : null }
def rDir = new File(target, 'generated-sources/aapt')
def symbols = new File(target, 'aapt')
def apk = new File(target, "${project.build.finalName}.ap_")
def resDirs = [new File(prop('android.res'))] + libs*.dir.collect { new File(it, 'res') }
resDirs = resDirs.findAll { it.isDirectory() }
def cmd = [prop('android.aapt'), 'package', '-f', '-m', '--auto-add-overlay', '--no-version-vectors',
           '-M', prop('android.manifest'), '-I', prop('android.frameworkRes'),
           '-J', rDir.path, '--output-text-symbols', symbols.path, '-F', apk.path] +
        (maxResVersion > 0 ? ['--max-res-version', maxResVersion as String] : []) +
        resDirs.collectMany { ['-S', it.path] }
def stamp = new File(symbols, 'aapt.cmd')
def lastChange = ([new File(prop('android.manifest'))] + resDirs.collectMany { d -> def l = []; d.eachFileRecurse { l << it }; l })*.lastModified().max()
if (!(apk.isFile() && rDir.isDirectory() && stamp.isFile() && stamp.text == cmd.join('\n') && apk.lastModified() >= lastChange)) {
    rDir.deleteDir(); rDir.mkdirs(); symbols.mkdirs()
    def p = new ProcessBuilder(cmd).redirectErrorStream(true).start()
    def out = p.inputStream.getText('UTF-8')
    if (p.waitFor() != 0) throw new IllegalStateException("aapt failed:\n${out}\ncommand: ${cmd.join(' ')}")

    // library R classes (what aapt --extra-packages would do, but only with the symbols listed in each
    // AAR's R.txt, as the Android Gradle plugin does: --extra-packages made 86 MB of R.java here)
    def ids = [:]
    new File(symbols, 'R.txt').eachLine { l -> def f = l.split(' ', 4); if (f.length == 4) ids["${f[1]} ${f[2]}".toString()] = f }
    def rPackages = [:].withDefault { new TreeMap<String, TreeSet<String>>() }
    libs.each { l ->
        def rtxt = new File(l.dir, 'R.txt')
        if (!l.pkg || l.pkg == appPackage || !rtxt.isFile()) return
        rtxt.eachLine { line ->
            def f = line.split(' ', 4)
            def id = f.length == 4 ? ids["${f[1]} ${f[2]}".toString()] : null
            if (id) rPackages[l.pkg].computeIfAbsent(f[1]) { new TreeSet() } << "public static final ${id[0]} ${id[2]} = ${id[3]};".toString()
        }
    }
    rPackages.each { pkg, types ->
        def f = new File(rDir, pkg.replace('.', '/') + '/R.java')
        f.parentFile.mkdirs()
        f.withWriter('UTF-8') { w ->
            w << "/* generated by src/build/android.groovy from ${symbols}/R.txt */\npackage ${pkg};\n\npublic final class R {\n"
            types.each { type, fields -> w << "  public static final class ${type} {\n"; fields.each { w << "    ${it}\n" }; w << "  }\n" }
            w << "}\n"
        }
    }
    stamp.text = cmd.join('\n')
}
project.addCompileSourceRoot(rDir.path)
// stubs/: the stand-ins the app needs at run time (see README), compiled with the app
project.addCompileSourceRoot(new File(project.basedir, 'stubs').path)

// ---------------------------------------------------------------- 4. Robolectric build-system properties
def cfg = new File(project.build.testOutputDirectory, 'com/android/tools/test_config.properties')
cfg.parentFile.mkdirs()
def props = new Properties()
props.android_merged_manifest = prop('android.manifest')
props.android_resource_apk = apk.path
props.android_custom_package = appPackage
cfg.withWriter('UTF-8') { props.store(it, 'written by src/build/android.groovy') }

log.info("android.groovy: ${libs.size()} AARs, ${topo.size() - libs.size()} jars, ${System.currentTimeMillis() - t0} ms")
