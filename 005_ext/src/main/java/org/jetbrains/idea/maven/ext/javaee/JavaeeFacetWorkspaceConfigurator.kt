/*
 * Configures Java EE facets in the workspace model during Maven import. preProcess adds the entity
 * built by createWorkspaceEntity for the module and makes sure both a packed and an exploded
 * artifact exist. process collects the module's source root URLs and builds two helpers that read
 * the same mutable storage: one finds project libraries and one checks whether a module has a
 * facet. It passes them to reimportFacet, then adds the post tasks to a list shared through the
 * user data holder under JAVAEE_POST_TASKS_KEY.
 */
package org.jetbrains.idea.maven.ext.javaee

import com.intellij.facet.FacetConfiguration
import com.intellij.facet.FacetType
import com.intellij.javaee.facet.JavaeeFacet
import com.intellij.openapi.externalSystem.project.PackagingModel
import com.intellij.openapi.project.Project
import com.intellij.openapi.util.UserDataHolderEx
import com.intellij.packaging.artifacts.ModifiableArtifactModel
import com.intellij.packaging.elements.PackagingElement
import com.intellij.packaging.elements.PackagingElementFactory
import com.intellij.platform.workspace.jps.entities.LibraryId
import com.intellij.platform.workspace.jps.entities.LibraryRootTypeId
import com.intellij.platform.workspace.jps.entities.LibraryTableId
import com.intellij.platform.workspace.jps.entities.ModuleEntity
import com.intellij.platform.workspace.jps.entities.ModuleId
import com.intellij.platform.workspace.storage.MutableEntityStorage
import com.intellij.platform.workspace.storage.WorkspaceEntity
import com.intellij.workspaceModel.ide.impl.jps.serialization.BaseIdeSerializationContext
import com.intellij.workspaceModel.ide.legacyBridge.WorkspaceFacetContributor
import org.jetbrains.idea.maven.importing.MavenWorkspaceFacetConfigurator
import org.jetbrains.idea.maven.importing.workspaceModel.getSourceRootUrls
import org.jetbrains.idea.maven.model.MavenArtifact
import org.jetbrains.idea.maven.project.MavenProject
import org.jetbrains.idea.maven.project.MavenProjectsProcessorTask
import org.jetbrains.idea.maven.project.MavenProjectsTree
import java.util.concurrent.CopyOnWriteArrayList

interface JavaeeFacetWorkspaceConfigurator : MavenWorkspaceFacetConfigurator {
  fun ensureArtifactExists(project: Project,
                           mavenProject: MavenProject,
                           artifactModel: ModifiableArtifactModel,
                           moduleName: String,
                           exploded: Boolean)

  fun createWorkspaceEntity(module: ModuleEntity): WorkspaceEntity

  fun reimportFacet(storage: MutableEntityStorage,
                    project: Project,
                    moduleName: String,
                    sourceRoots: Array<String>,
                    libraryHelper: LibraryHelper,
                    moduleFacetHelper: ModuleFacetHelper,
                    packagingModel: PackagingModel,
                    mavenTree: MavenProjectsTree,
                    mavenProject: MavenProject,
                    mavenProjectToModuleName: Map<MavenProject, String>,
                    postTasks: List<MavenProjectsProcessorTask>,
                    userDataHolder: UserDataHolderEx)

  override fun preProcess(storage: MutableEntityStorage,
                          module: ModuleEntity,
                          project: Project,
                          mavenProject: MavenProject,
                          artifactModel: ModifiableArtifactModel) {
    val moduleName = module.name
    // The entity is added before the artifact calls, so by the time they run the storage already
    // holds this module's facet entity.
    storage.addEntity(createWorkspaceEntity(module))
    // Called once with exploded false and once with true, so both the packed and the exploded
    // artifact variants are ensured for the module.
    ensureArtifactExists(project, mavenProject, artifactModel, moduleName, false)
    ensureArtifactExists(project, mavenProject, artifactModel, moduleName, true)
  }

  override fun process(storage: MutableEntityStorage,
                       module: ModuleEntity,
                       project: Project,
                       mavenProject: MavenProject,
                       mavenTree: MavenProjectsTree,
                       mavenProjectToModuleName: Map<MavenProject, String>,
                       packagingModel: PackagingModel,
                       postTasks: List<MavenProjectsProcessorTask>,
                       userDataHolder: UserDataHolderEx) {
    val moduleName = module.name

    // The false argument is passed to getSourceRootUrls, and the resulting list is turned into the
    // array form that reimportFacet takes.
    val sourceRoots = module.getSourceRootUrls(false).toTypedArray()
    val libraryHelper = FacetLibraryHelper(storage, moduleName)

    @Suppress("JavaeeDuplicatedCode")
    val moduleFacetHelper = object : ModuleFacetHelper {
      override fun facetInModuleExists(moduleName: String, facetType: FacetType<out JavaeeFacet, out FacetConfiguration>): Boolean {
        // A module name that does not resolve in the storage gives false rather than an error.
        val moduleEntity = storage.resolve(ModuleId(moduleName)) ?: return false
        // Maps the facet type to its workspace entity type in two steps. The serializer whose
        // supported type id matches gives a root entity type, and the contributor for that type
        // lists the module's facet entities. If either lookup finds nothing, the result is false.
        val serializer = BaseIdeSerializationContext.CUSTOM_FACET_RELATED_ENTITY_SERIALIZER_EP
                           .extensionList.firstOrNull { it.supportedFacetType == facetType.stringId } ?: return false
        val contributor = WorkspaceFacetContributor.EP_NAME
                            .extensionList.firstOrNull { it.rootEntityType == serializer.rootEntityType } ?: return false

        return contributor.getRootEntitiesByModuleEntity(moduleEntity).any()
      }
    }

    reimportFacet(storage, project, moduleName, sourceRoots, libraryHelper, moduleFacetHelper, packagingModel, mavenTree, mavenProject,
                  mavenProjectToModuleName, postTasks, userDataHolder)
    // Creates the shared list only when the key is absent, so tasks from earlier process calls on
    // the same holder are kept and new ones are appended.
    userDataHolder.putUserDataIfAbsent(JAVAEE_POST_TASKS_KEY, CopyOnWriteArrayList())
    for (it in postTasks) {
      // Every post task must be a JavaeePostTask, otherwise the cast throws and the rest of the
      // list is not added.
      userDataHolder.getUserData(JAVAEE_POST_TASKS_KEY)!!.add(it as JavaeePostTask)
    }
  }

  /**
   * Looks up libraries in the same storage that process is changing, so libraries added earlier in
   * the import are visible.
   */
  class FacetLibraryHelper(private val storage: MutableEntityStorage, val moduleName: String) : LibraryHelper {
    override fun findLibrary(mavenArtifact: MavenArtifact): JavaeeFacetLibraryWrapper? {
      val libraryName = mavenArtifact.libraryName
      // Only the project-level library table is searched. If no library there matches the
      // artifact's library name, the result is null.
      val libraryEntity = storage.resolve(LibraryId(libraryName, LibraryTableId.ProjectLibraryTableId)) ?: return null
      return object : JavaeeFacetLibraryWrapper {
        /**
         * Only compiled roots are kept, and their URLs are read once when the wrapper is created.
         * For example, a library with one compiled root and one sources root yields a single URL.
         */
        private val libraryUrls: Array<String> = libraryEntity.roots.filter { it.type == LibraryRootTypeId.COMPILED }.map {
          it.url.url
        }.toTypedArray()

        override fun getLibraryUrls(): Array<String> = libraryUrls

        override fun createLibraryElements(): List<PackagingElement<*>>  {
          return PackagingElementFactory.getInstance().createLibraryElements(libraryEntity, moduleName)
        }
      }
    }
  }
}
